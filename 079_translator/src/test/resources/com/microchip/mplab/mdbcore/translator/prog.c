int counter;
int add(int a, int b)
{
    return a + b;
}
int main(void)
{
    counter = add(2, 3);
    return counter;
}
